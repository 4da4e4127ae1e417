/*
 * The result of an operation, held as strings that start empty, such as result code and data,
 * transaction numbers and authorization code. As a BaseComparableDO it compares equal to every
 * other instance.
 */
package com.jalnevo.swiper1.objects;

public class OperationResult extends BaseComparableDO {
    
	public String ResultData = "";
    public String ResultCode = "";
    public String GatewayTransactionNumber = "";//Gateway transaction number
    public String AdditionalInfo = "";//Additional info
    public String EchoInput = "";
    public String FraudReview = "";
    public String Version = "";
    public String VaultGUID = "";
    public String AuthorizationCode = "";
    public String TransactionNumber = "";
    public String Server = "";
    

    public OperationResult() {
    	super();
    }
  }
