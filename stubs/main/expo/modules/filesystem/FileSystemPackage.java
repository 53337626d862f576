// Stand-in for the Expo host's FileSystemPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.filesystem;

public class FileSystemPackage implements org.unimodules.core.interfaces.Package {
}
