// Stand-in for the Expo host's UpdatesPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.updates;

public class UpdatesPackage implements org.unimodules.core.interfaces.Package {
}
