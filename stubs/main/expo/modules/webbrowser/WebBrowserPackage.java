// Stand-in for the Expo host's WebBrowserPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.webbrowser;

public class WebBrowserPackage implements org.unimodules.core.interfaces.Package {
}
