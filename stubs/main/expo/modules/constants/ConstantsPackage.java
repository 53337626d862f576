// Stand-in for the Expo host's ConstantsPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.constants;

public class ConstantsPackage implements org.unimodules.core.interfaces.Package {
}
