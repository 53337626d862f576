// Stand-in for the Expo/React Native host's module package interface (not rebuilt here):
// BasePackageList only creates packages of this type, so it has no members.
package org.unimodules.core.interfaces;

public interface Package {
}
