/*
 * Pins the build's version name and code and two resource identifiers from the maps library, so
 * any change to the build setup or the library version fails one of these assertions.
 */
package coop.nisc.android.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuildConstantsTest {
    @Test
    public void buildAndMapsConstants() {
        assertEquals("3.17.10684", coop.nisc.android.unitedpower.BuildConfig.VERSION_NAME);
        assertEquals(10684, coop.nisc.android.unitedpower.BuildConfig.VERSION_CODE);
        assertEquals(2130968637, com.google.android.gms.maps.R.attr.ambientEnabled);
        assertEquals(8, com.google.android.gms.maps.R.styleable.MapAttrs_cameraZoom);
    }
}
