/*
 * Generic contract for checks that throw ValidationException, an unchecked exception, to reject
 * their input.
 */
package com.aliyun.odps.lot.cbo.validator;

public interface Validator<T> {
  void validate(T sq) throws ValidationException;

  class ValidationException extends RuntimeException {
    public ValidationException(String message) {
      super(message);
    }
  }
}
