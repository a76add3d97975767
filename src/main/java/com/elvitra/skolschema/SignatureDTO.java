/*
 * Wrapper whose data field holds a SignatureDataDTO, mirroring a nested data.signature shape.
 */
package com.elvitra.skolschema;

class SignatureDTO {
    SignatureDataDTO data;
}
