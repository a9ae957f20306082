/*
 * Robolectric tests that check the built app's resources. They cover the application info read
 * from the manifest, and that every ID in the app's own R class and in the two library R classes
 * names a resource of the matching type and entry. They also cover the window flags each theme
 * resolves to, and that an attribute set built from app attribute IDs is read through a library
 * styleable. The tests share only the application and Resources, re-read per test instance, and
 * need no call order.
 */
package com.quaririx.real.traffic.racing.simulator.cars.extreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import java.lang.reflect.Field;
import java.util.Objects;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void installsTheAppFromItsManifest() throws Exception {
        PackageManager pm = app.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        assertEquals("com.quaririx.real.traffic.racing.simulator.cars.extreme", info.packageName);
        assertEquals("Racing", info.loadLabel(pm).toString());
        assertEquals(R.mipmap.app_icon, info.icon);
        assertEquals(R.mipmap.app_icon_round, info.roundIconRes);
        assertEquals(R.style.UnityThemeSelector, info.theme);
        // The manifest meta-data entry must hold the same number as the integer resource.
        assertEquals(res.getInteger(R.integer.google_play_services_version), info.metaData.getInt("com.google.android.gms.version"));
    }

    @Test
    public void everyIdOfTheThreeRClassesNamesItsOwnResource() throws Exception {
        for (Class<?> r : new Class<?>[] {R.class, com.unity3d.ads.R.class, com.adcolony.unitypluginpackage.R.class}) {
            for (Class<?> type : r.getClasses()) {
                String typeName = type.getSimpleName();
                // Each nested type of a library R, such as its string class, must also exist in
                // the app's R; Class.forName throws if it does not.
                Class<?> appType = Class.forName(R.class.getName() + "$" + typeName);
                for (Field field : type.getFields()) {
                    String name = field.getName();
                    Object value = field.get(null);
                    // getField throws if the app lacks the field, and deepEquals compares
                    // styleable int arrays element by element.
                    assertTrue(r + " " + name, Objects.deepEquals(appType.getField(name).get(null), value));
                    // Styleable arrays name no single resource, so they are only checked for
                    // equality above.
                    if (value instanceof int[]) continue;
                    int id = (int) value;
                    String entryType = typeName;
                    // A styleable index field such as AdsAttrs_adSize holds a position in the
                    // array AdsAttrs. Splitting at the first underscore gives that array and the
                    // name adSize, and the array element at that position is the attribute's own
                    // ID.
                    if (typeName.equals("styleable")) {
                        int split = name.indexOf('_');
                        id = ((int[]) type.getField(name.substring(0, split)).get(null))[id];
                        name = name.substring(split + 1);
                        entryType = "attr";
                    }
                    assertEquals(entryType, res.getResourceTypeName(id));
                    // Dots in resource names become underscores in R fields, so the entry
                    // Theme.IAPTheme matches the field Theme_IAPTheme.
                    assertEquals(name, res.getResourceEntryName(id).replace('.', '_'));
                    if (entryType.equals("string")) assertFalse(res.getString(id).isEmpty());
                    if (entryType.equals("mipmap")) assertNotNull(res.getDrawable(id, null));
                }
            }
        }
    }

    @Test
    public void themesSetTheirWindows() {
        assertEquals("windowNoTitle windowFullscreen", window(R.style.BaseUnityTheme));
        assertEquals("windowNoTitle windowFullscreen", window(R.style.UnityThemeSelector));
        assertEquals("windowNoTitle windowFullscreen windowIsTranslucent", window(R.style.UnityThemeSelector_Translucent));
        assertEquals("windowNoTitle windowIsTranslucent", window(R.style.Theme_IAPTheme));
        assertEquals("windowNoTitle windowFullscreen", window(R.style.VrActivityTheme));
    }

    private String window(int style) {
        // windowActionBar appears in no expected string, so every theme checked must leave it
        // false or unset.
        int[] flags = {android.R.attr.windowNoTitle, android.R.attr.windowFullscreen, android.R.attr.windowIsTranslucent, android.R.attr.windowActionBar};
        Resources.Theme theme = res.newTheme();
        theme.applyStyle(style, true);
        TypedArray values = theme.obtainStyledAttributes(flags);
        String set = "";
        for (int i = 0; i < flags.length; i++) {
            // Unset attributes read as false; names are appended in array order, each after a
            // space, and trim drops the leading one.
            if (values.getBoolean(i, false)) set += " " + res.getResourceEntryName(flags[i]);
        }
        return set.trim();
    }

    @Test
    public void adViewReadsItsAttributes() {
        // The attributes use the app's R.attr IDs but are read through the library styleable,
        // which works because the second test shows those IDs match.
        TypedArray values = app.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adSize, "BANNER").addAttribute(R.attr.adUnitId, "unit").build(), com.unity3d.ads.R.styleable.AdsAttrs);
        assertEquals("BANNER", values.getString(com.unity3d.ads.R.styleable.AdsAttrs_adSize));
        // adSizes was not supplied, so no value exists at its index.
        assertFalse(values.hasValue(com.unity3d.ads.R.styleable.AdsAttrs_adSizes));
        assertEquals("unit", values.getString(com.unity3d.ads.R.styleable.AdsAttrs_adUnitId));
    }
}
