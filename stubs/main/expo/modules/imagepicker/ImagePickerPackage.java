// Stand-in for the Expo host's ImagePickerPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.imagepicker;

public class ImagePickerPackage implements org.unimodules.core.interfaces.Package {
}
