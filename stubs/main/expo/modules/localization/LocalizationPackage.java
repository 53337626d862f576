// Stand-in for the Expo host's LocalizationPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.localization;

public class LocalizationPackage implements org.unimodules.core.interfaces.Package {
}
