// Stand-in for the Expo host's ImageLoaderPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.imageloader;

public class ImageLoaderPackage implements org.unimodules.core.interfaces.Package {
}
