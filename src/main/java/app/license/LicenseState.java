/*
 * The four license states that License.refreshState derives and stores.
 */
package app.license;

public enum LicenseState {
    NoLicense,
    Expired,
    InService,
    Verifying
}
