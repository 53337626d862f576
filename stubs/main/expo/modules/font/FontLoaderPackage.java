// Stand-in for the Expo host's FontLoaderPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.font;

public class FontLoaderPackage implements org.unimodules.core.interfaces.Package {
}
