// Stand-in for the Expo host's SplashScreenPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.splashscreen;

public class SplashScreenPackage implements org.unimodules.core.interfaces.Package {
}
