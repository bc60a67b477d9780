/*
 * Pairs a contact with its grid column; column is i % 4, so i = 9 gives column 1.
 */
package com.selmerix.ui;

import com.selmerix.data.Contact;

public final class FavItem {
	
	public Contact contact;
    public int column;
    
    public FavItem(Contact c, int i)
    {
        contact = c;
        column = i % 4;
    }
}
