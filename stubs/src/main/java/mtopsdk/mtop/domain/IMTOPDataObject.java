/*
 * Stand-in for the gateway client's marker of a request data object: its API_NAME and VERSION
 * fields name the API, and its other fields are the request's parameters (see MtopConvert).
 */
package mtopsdk.mtop.domain;

public interface IMTOPDataObject {
}
