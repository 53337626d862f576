// Stand-in for the Expo host's SQLitePackage (not rebuilt here): BasePackageList only creates it.
package expo.modules.sqlite;

public class SQLitePackage implements org.unimodules.core.interfaces.Package {
}
