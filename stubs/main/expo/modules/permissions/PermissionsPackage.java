// Stand-in for the Expo host's PermissionsPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.permissions;

public class PermissionsPackage implements org.unimodules.core.interfaces.Package {
}
