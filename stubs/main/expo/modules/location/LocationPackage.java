// Stand-in for the Expo host's LocationPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.location;

public class LocationPackage implements org.unimodules.core.interfaces.Package {
}
