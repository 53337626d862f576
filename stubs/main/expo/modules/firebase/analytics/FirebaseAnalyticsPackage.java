// Stand-in for the Expo host's FirebaseAnalyticsPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.firebase.analytics;

public class FirebaseAnalyticsPackage implements org.unimodules.core.interfaces.Package {
}
