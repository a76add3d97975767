/*
 * Pairs list data with error, validation, and exception details of a response.
 */
package com.elvitra.skolschema;

class ListDTO {
    ListDataDTO data;
    ListDataErrorDTO error;
    ListValidationDTO[] validation;
    ListExceptionDTO exception;
}
