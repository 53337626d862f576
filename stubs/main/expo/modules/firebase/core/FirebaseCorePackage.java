// Stand-in for the Expo host's FirebaseCorePackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.firebase.core;

public class FirebaseCorePackage implements org.unimodules.core.interfaces.Package {
}
