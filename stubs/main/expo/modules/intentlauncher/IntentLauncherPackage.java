// Stand-in for the Expo host's IntentLauncherPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.intentlauncher;

public class IntentLauncherPackage implements org.unimodules.core.interfaces.Package {
}
