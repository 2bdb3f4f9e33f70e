/*
 * Turns a failed response's HTTP status and ResCode into a typed NuwaException, and every path
 * throws. Only statuses 400 and 500 are mapped. Within them each listed ResCode selects one
 * subclass carrying errorMsg, and any other status or code yields a plain NuwaException whose
 * message leaves out errorMsg.
 */
package com.aliyun.nuwa.exception;

import com.aliyun.nuwa.thrift.ResCode;

public class ErrorHandler {
    public static void errorHandle(int StatusCode, ResCode resCode, String errorMsg) throws NuwaException {
        // 400 and 500 share one lookup, so the ResCode alone picks the exception type. A null
        // resCode here makes the first equals call throw NullPointerException.
        if(StatusCode == 400 || StatusCode == 500) {
            if(resCode.equals(ResCode.NUWA_RC_INVALID_PARAMETER)){
                throw new InvalidParameterError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_INVALID_SESSION)) {
                throw new InvalidSessionError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_INVALID_VERSION)) {
                throw new InvalidVersionError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_DOMAIN_NOT_FOUND)) {
                throw new DomainNotFoundError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_AREADY_EXIST)) {
                throw new AlreadyExistError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_NOT_EXIST)) {
                throw new NotExistError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_NOT_OWNER)) {
                throw new IllegalOwnerError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_AUTHENTICATION_FAIL)) {
                throw new AuthenticationError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_AUTHORIZATION_FAIL)) {
                throw new AuthorizationError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_SERVICE_UNAVAILABLE)) {
                // This is the only mapping that marks the exception retryable. Internal failure on
                // the next branch uses the same class with retry false, so callers tell the two
                // apart through isRetryable.
                throw new ServerFailure(errorMsg,true);
            }else if(resCode.equals(ResCode.NUWA_RC_SERVICE_INTERNAL_FAILURE)) {
                throw new ServerFailure(errorMsg,false);
            }else if(resCode.equals(ResCode.NUWA_RC_INCORRECT_CHANNEL)) {
                throw new IncorrectChannelError(errorMsg);
            }else if(resCode.equals(ResCode.NUWA_RC_DOMAIN_TOO_BUSY)) {
                throw new DomainTooBusyError(errorMsg,false);
            }else if(resCode.equals(ResCode.NUWA_RC_CONDITIONAL_CHECK_FAILURE)){
                throw new ConditionalCheckFailure(errorMsg,false);
            }else{
                // errorMsg is dropped here, so the caller sees only this generic text.
                throw new NuwaException("no such NuwaHttpResponse Code");
            }
        }else {
            // For example, status 404 yields the message "no such Status Code: 404" whatever
            // resCode holds.
            throw new NuwaException(String.format("no such Status Code: %d",StatusCode));
        }
    }
}
