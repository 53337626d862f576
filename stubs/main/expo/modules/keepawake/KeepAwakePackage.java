// Stand-in for the Expo host's KeepAwakePackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.keepawake;

public class KeepAwakePackage implements org.unimodules.core.interfaces.Package {
}
