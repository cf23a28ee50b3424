/*
 * Holds a message's CoAP options as plain fields, where null, or false for ifNoneMatch, means the
 * option is absent. Message fills these fields directly through its add and set methods, which do
 * the range and length checks, and its getters read them back. The copy constructor builds an
 * independent set of lists, hasOption reports whether any option is present, and toString renders
 * the present ones in a fixed order. Message(Message) shares one OptionSet between both messages
 * rather than copying it.
 */
package fr.torrebex.ubs.casa.boap.objects;

import java.util.ArrayList;
import java.util.List;

public class OptionSet {
	
	/**
	 * Each list stays null until Message adds its first entry, and entries are stored as given,
	 * without copying the arrays.
	 */
	protected List<byte[]> ifMatchList = null;
	protected boolean ifNoneMatch = false;
	protected List<byte[]> etagList = null;
	protected CoAP.ContentFormat contentFormat = null;
	/**
	 * Message's setters only store values from 1 to CoAP.MAX_AGE for maxAge and from 1 to
	 * CoAP.MAX_SIZE1 for size1.
	 */
	protected MyBigInt maxAge = null;
	protected List<String> uriQueryList = null;
	protected CoAP.ContentFormat accept = null;
	protected List<String> locationPathList = null;
	protected List<String> locationQueryList = null;
	protected MyBigInt size1 = null;
	
	/**
	 * Starts with every option absent; Message uses it whenever it is given no options.
	 */
	protected OptionSet() {
		
	}
	/**
	 * Field initializers run first, so every this.x == null test is true here. Each list is a new
	 * list holding the same byte[] and String elements, while maxAge and size1 share the source's
	 * MyBigInt.
	 */
	protected OptionSet(OptionSet options) {
		if(this.ifMatchList==null && options.ifMatchList != null){
			this.ifMatchList = new ArrayList<byte[]>(options.ifMatchList);
		}
		// ifNoneMatch is a primitive, so it is copied without a null test.
		this.ifNoneMatch = options.ifNoneMatch;
		if(this.etagList==null && options.etagList != null){
			this.etagList = new ArrayList<byte[]>(options.etagList);
		}
		if(this.contentFormat==null && options.contentFormat != null){
			this.contentFormat = options.contentFormat;
		}
		if(this.maxAge==null && options.maxAge != null){
			this.maxAge  = options.maxAge;
		}
		if(this.uriQueryList==null && options.uriQueryList != null){
			this.uriQueryList = new ArrayList<String>(options.uriQueryList);
		}
		if(this.accept==null && options.accept != null){
			this.accept = options.accept;
		}
		if(this.locationPathList==null && options.locationPathList != null){
			this.locationPathList = new ArrayList<String>(options.locationPathList);
		}
		if(this.locationQueryList==null && options.locationQueryList != null){
			this.locationQueryList = new ArrayList<String>(options.locationQueryList);
		}
		if(this.size1==null && options.size1 != null){
			this.size1  = options.size1;
		}
	}

	/**
	 * A list that is set counts as an option even when it is empty.
	 */
	protected boolean hasOption() {
		if (ifMatchList != null || ifNoneMatch || etagList != null
				|| contentFormat != null || maxAge != null
				|| uriQueryList != null || accept != null
				|| locationPathList != null || locationQueryList != null
				|| size1 != null) {
			return true;
		}
		return false;

	}
	@Override
	public String toString(){
		// If-Match bytes print as hex and ETag bytes as signed decimals. Every list entry ends
		// with '-'.
		StringBuilder ret = new StringBuilder();
		if(ifMatchList != null){
			ret.append("If-Match(");
			for(byte[] tab:ifMatchList){
				for(byte b:tab){
					ret.append(String.format("%02X", b));
				}
				// For example, an entry {0x01, 0x0A} prints as "010A-".
				ret.append("-");
			}
			ret.append("), ");
		}
		if(ifNoneMatch){
			ret.append("If-None-Match("+ifNoneMatch+"), ");
		}
		if(etagList != null){
			ret.append("ETag(");
			for(byte[] tab:etagList){
				for(byte b:tab){
					// For example, {12, 0, 27} prints as "12027-".
					ret.append(b);
				}
				ret.append("-");
			}
			ret.append("), ");
		}
		// Entries from here on end with "," and no space, and Size1, always printed last, ends
		// with nothing.
		if(contentFormat != null){
			ret.append("Content-Format("+contentFormat.toString()+"),");
		}
		if(maxAge != null){
			ret.append("Max-Age("+maxAge+"),");
		}
		if(uriQueryList != null){
			ret.append("Uri-Query(");
			for(String query:uriQueryList){
				ret.append(query+"-");
			}
			ret.append("),");
		}
		if(accept != null){
			ret.append("Accept("+accept.toString()+"),");
		}
		if(locationPathList != null){
			ret.append("Location-Path(");
			for(String query:locationPathList){
				ret.append(query+"-");
			}
			ret.append("),");
		}
		if(locationQueryList != null){
			ret.append("Location-Query(");
			for(String query:locationQueryList){
				ret.append(query+"-");
			}
			ret.append("),");
		}
		if(size1 != null){
			ret.append("Size1("+size1+")");
		}
		return ret.toString();
	}
	
}
