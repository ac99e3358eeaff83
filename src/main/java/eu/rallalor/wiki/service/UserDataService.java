/*
 * Declares an empty service class with no members.
 */
package eu.rallalor.wiki.service;

public class UserDataService
{
}
