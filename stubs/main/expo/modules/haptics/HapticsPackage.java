// Stand-in for the Expo host's HapticsPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.haptics;

public class HapticsPackage implements org.unimodules.core.interfaces.Package {
}
