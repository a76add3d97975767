/*
 * Holds a single signature string, the payload nested inside SignatureDTO.data.
 */
package com.elvitra.skolschema;

class SignatureDataDTO {
    String signature;
}
