// Stand-in for the Expo host's AppAuthPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.appauth;

public class AppAuthPackage implements org.unimodules.core.interfaces.Package {
}
