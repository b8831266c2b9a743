/*
 * Stand-in for the gateway client's HTTP methods; the project sends POST only.
 */
package mtopsdk.mtop.domain;

public enum MethodEnum {
    POST
}
