/*
 * Builds the list of module packages handed to the unimodules core, with one new instance of each
 * of the 26 package classes imported here. Each call to getPackageList constructs new objects, so
 * two calls return two distinct sets of packages. The class holds no state, and the returned list
 * is its only output.
 */
package com.app.calibrate.generated;

import expo.modules.appauth.AppAuthPackage;
import expo.modules.application.ApplicationPackage;
import expo.modules.constants.ConstantsPackage;
import expo.modules.device.DevicePackage;
import expo.modules.errorrecovery.ErrorRecoveryPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.firebase.analytics.FirebaseAnalyticsPackage;
import expo.modules.firebase.core.FirebaseCorePackage;
import expo.modules.font.FontLoaderPackage;
import expo.modules.google.signin.GoogleSignInPackage;
import expo.modules.haptics.HapticsPackage;
import expo.modules.imageloader.ImageLoaderPackage;
import expo.modules.imagemanipulator.ImageManipulatorPackage;
import expo.modules.imagepicker.ImagePickerPackage;
import expo.modules.intentlauncher.IntentLauncherPackage;
import expo.modules.keepawake.KeepAwakePackage;
import expo.modules.lineargradient.LinearGradientPackage;
import expo.modules.localization.LocalizationPackage;
import expo.modules.location.LocationPackage;
import expo.modules.notifications.NotificationsPackage;
import expo.modules.permissions.PermissionsPackage;
import expo.modules.securestore.SecureStorePackage;
import expo.modules.splashscreen.SplashScreenPackage;
import expo.modules.sqlite.SQLitePackage;
import expo.modules.updates.UpdatesPackage;
import expo.modules.webbrowser.WebBrowserPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
  /**
   * Returns a fixed-size list backed by an array. set works on it, but add or remove throw
   * UnsupportedOperationException, so a caller that wants more packages must copy the list first.
   */
  public List<org.unimodules.core.interfaces.Package> getPackageList() {
    // The explicit type argument fixes the element type to the Package interface rather than a
    // type inferred from the arguments. The order is not alphabetical (SplashScreenPackage is
    // second, PermissionsPackage comes before ImagePickerPackage), and any consumer that iterates
    // the list sees exactly this order.
    return Arrays.<org.unimodules.core.interfaces.Package>asList(
        new AppAuthPackage(),
        new SplashScreenPackage(),
        new ApplicationPackage(),
        new ConstantsPackage(),
        new DevicePackage(),
        new ErrorRecoveryPackage(),
        new FileSystemPackage(),
        new FirebaseAnalyticsPackage(),
        new FirebaseCorePackage(),
        new FontLoaderPackage(),
        new GoogleSignInPackage(),
        new HapticsPackage(),
        new ImageLoaderPackage(),
        new ImageManipulatorPackage(),
        new PermissionsPackage(),
        new ImagePickerPackage(),
        new IntentLauncherPackage(),
        new KeepAwakePackage(),
        new LinearGradientPackage(),
        new LocalizationPackage(),
        new LocationPackage(),
        new NotificationsPackage(),
        new SecureStorePackage(),
        new SQLitePackage(),
        new UpdatesPackage(),
        new WebBrowserPackage()
    );
  }
}
