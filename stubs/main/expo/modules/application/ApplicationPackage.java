// Stand-in for the Expo host's ApplicationPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.application;

public class ApplicationPackage implements org.unimodules.core.interfaces.Package {
}
