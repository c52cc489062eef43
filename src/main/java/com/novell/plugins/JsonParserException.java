/*
 * Carries a JSON conversion failure; getMessage puts a fixed "Failed to parse" prefix before the
 * given message.
 */
package com.novell.plugins;

class JsonParserException extends Exception {
	private static final long serialVersionUID = 1L;
	private static final String FAIL_TO_PARSE = "Failed to parse the JSON data; Reason:";
	
	public JsonParserException (String message){
		super(message);
	}
	
	public String getMessage(){
		return FAIL_TO_PARSE + super.getMessage();
	}
}
