/*
 * Empty interface serving only as a common type; it declares no methods.
 */
package app.model;

public interface ProvisioningResult {
}
