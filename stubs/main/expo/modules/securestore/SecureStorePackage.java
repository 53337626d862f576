// Stand-in for the Expo host's SecureStorePackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.securestore;

public class SecureStorePackage implements org.unimodules.core.interfaces.Package {
}
