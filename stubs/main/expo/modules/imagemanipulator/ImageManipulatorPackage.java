// Stand-in for the Expo host's ImageManipulatorPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.imagemanipulator;

public class ImageManipulatorPackage implements org.unimodules.core.interfaces.Package {
}
