// Stand-in for the Expo host's GoogleSignInPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.google.signin;

public class GoogleSignInPackage implements org.unimodules.core.interfaces.Package {
}
