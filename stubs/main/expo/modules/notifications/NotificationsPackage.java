// Stand-in for the Expo host's NotificationsPackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.notifications;

public class NotificationsPackage implements org.unimodules.core.interfaces.Package {
}
