// Stand-in for the Expo host's LinearGradientPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.lineargradient;

public class LinearGradientPackage implements org.unimodules.core.interfaces.Package {
}
