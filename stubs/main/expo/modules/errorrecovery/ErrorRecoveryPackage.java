// Stand-in for the Expo host's ErrorRecoveryPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.errorrecovery;

public class ErrorRecoveryPackage implements org.unimodules.core.interfaces.Package {
}
