/*
 * Checks that getPackageList returns 26 packages of 26 distinct classes, with named classes at
 * fixed positions. Each call builds new instances. The list accepts set but rejects add and
 * removeAt with UnsupportedOperationException, as a fixed-size list does.
 */
package com.app.calibrate.generated

import expo.modules.appauth.AppAuthPackage
import expo.modules.splashscreen.SplashScreenPackage
import expo.modules.webbrowser.WebBrowserPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Test

class BasePackageListTest {
    @Test
    fun givesTwentySixFreshPackagesInTheFileOrderInAFixedSizeList() {
        val packages = BasePackageList().getPackageList()

        assertEquals(26, packages.size)
        assertEquals(AppAuthPackage::class.java, packages[0].javaClass)
        assertEquals(SplashScreenPackage::class.java, packages[1].javaClass)
        // These two classes are checked by simple name, since no import is used for them.
        assertEquals("PermissionsPackage", packages[14].javaClass.simpleName)
        assertEquals("ImagePickerPackage", packages[15].javaClass.simpleName)
        assertEquals(WebBrowserPackage::class.java, packages[25].javaClass)
        assertEquals(26, packages.map { it.javaClass }.toSet().size)
        // Compares by identity, so a cached list handed out twice would fail here.
        assertNotSame(packages[0], BasePackageList().getPackageList()[0])

        // Replacing an element must work even though the size is fixed.
        packages[0] = WebBrowserPackage()
        assertThrows(UnsupportedOperationException::class.java) { packages.add(AppAuthPackage()) }
        assertThrows(UnsupportedOperationException::class.java) { packages.removeAt(0) }
    }
}
