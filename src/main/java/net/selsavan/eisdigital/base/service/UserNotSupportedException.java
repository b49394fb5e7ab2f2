/*
 * Unchecked exception that carries only a message, so it can be thrown without being declared.
 */
package net.selsavan.eisdigital.base.service;

public class UserNotSupportedException extends RuntimeException {
     public UserNotSupportedException(String text)
     {
    	 super(text);
     }
}
