/*
 * Turns a FileManagerFileRights entry into a bean of strings and booleans, and builds one back
 * from it. The constructor that takes FileManagerFileRights decodes the type code into a file type
 * name and the rights value into one boolean per bit. toFileManagerFileRights and its two private
 * helpers encode them back. The public get/is and set methods share property names, which is the
 * shape JsonParser's reflection reads and fills.
 */
package com.novell.plugins;

public class TrusteeInfoBean {
	private String trusteeName = "";
	private String trusteeType = "";
	private String fileName = "";
	private String fileType = "";
	/**
	 * Each flag mirrors one bit of the rights value: s 0x100, r 1, w 2, c 8, e 0x10, m 0x80, f
	 * 0x40, a 0x20; decoding and calculateRights use the same masks.
	 */
	private boolean s = false;
	private boolean r = false;
	private boolean w = false;
	private boolean c = false;
	private boolean e = false;
	private boolean m = false;
	private boolean f = false;
	private boolean a = false;
	/**
	 * Written out as explicitRight, so an entry counts as explicit only while it stays editable.
	 */
	private boolean editable = false;
	
	private boolean newEntry = false;
	
	private boolean deletedEntry = false;
	private boolean modifiedEntry = false;
	
	/**
	 * Type names are paired with codes both ways: File 1, Directory 2, List 3, Junction 4.
	 */
	public static final String FILE_TYPE = "File";
	public static final String DIRECTORY_TYPE = "Directory";
	public static final String JUNCTION_TYPE = "Junction";
	public static final String LIST_TYPE = "List";
	
	public TrusteeInfoBean() {
	}

	public TrusteeInfoBean(String trusteeName, String trusteeType,
			String fileName, String fileType, boolean s, boolean r, boolean w,
			boolean c, boolean e, boolean m, boolean f, boolean a,
			boolean editable, boolean newEntry, boolean deletedEntry,
			boolean modifiedEntry) {
		super();
		this.trusteeName = trusteeName;
		this.trusteeType = trusteeType;
		this.fileName = fileName;
		this.fileType = fileType;
		this.s = s;
		this.r = r;
		this.w = w;
		this.c = c;
		this.e = e;
		this.m = m;
		this.f = f;
		this.a = a;
		this.editable = editable;
		this.newEntry = newEntry;
		this.deletedEntry = deletedEntry;
		this.modifiedEntry = modifiedEntry;
	}

	
	/**
	 * The modified and deleted flags are not copied and stay false; a type code other than 1 to 4
	 * leaves fileType empty and editable false.
	 */
	public TrusteeInfoBean(FileManagerFileRights trusteeRights) {
		super();
		this.trusteeName = trusteeRights.trustee;
		this.trusteeType = trusteeRights.trusteeType;
		this.fileName = trusteeRights.fileName;
		
		if( trusteeRights.type == 2){
			this.fileType = DIRECTORY_TYPE;
			this.editable = true;
		}else if( trusteeRights.type == 1){
			this.fileType = FILE_TYPE;
			this.editable = true;
		}else if( trusteeRights.type == 4){
			this.fileType = JUNCTION_TYPE;
			this.editable = false;
		}else if( trusteeRights.type == 3){
			this.fileType = LIST_TYPE;
			this.editable = false;
		}
		// only explicit rights are editable
		this.editable = editable  && trusteeRights.explicitRight;
		this.newEntry = trusteeRights.isNewEntry();
		
		// Bits outside the eight masks are dropped: rights 0x105 sets only s and r, and encoding
		// back gives 0x101.
		s = (trusteeRights.rights & 0x100) != 0;
		r = (trusteeRights.rights & 1) != 0;
		w = (trusteeRights.rights & 2) != 0;
		c = (trusteeRights.rights & 8) != 0;
		e = (trusteeRights.rights & 0x10) != 0;
		m = (trusteeRights.rights & 0x80) != 0;
		f = (trusteeRights.rights & 0x40) != 0;
		a = (trusteeRights.rights & 0x20) != 0;
		
	}
	
	/**
	 * Fields are copied through the getters, except fileName, which is read directly; type and
	 * rights are encoded again by the helpers below.
	 */
	public FileManagerFileRights toFileManagerFileRights(){
		FileManagerFileRights trusteeRights = new FileManagerFileRights();
		trusteeRights.trustee = getTrusteeName();
		trusteeRights.trusteeType = getTrusteeType();
		trusteeRights.fileName = this.fileName;
		
		//Update FileType
		calculateAndSetFileType(trusteeRights);
		trusteeRights.newEntry = isNewEntry();
		trusteeRights.modified = isModifiedEntry();
		trusteeRights.deleted = isDeletedEntry();
		trusteeRights.explicitRight = isEditable();
		
		trusteeRights.rights = calculateRights();
		return trusteeRights;
	}
	
	/**
	 * ORs in the mask of each set flag, so s and r alone give 0x101; all eight masks fit in a
	 * positive short.
	 */
	private short calculateRights(){
		short rights = 0;
		if(isS()){
			rights = (short) (rights | 0x100);
		}
		if(isR()){
			rights = (short) (rights | 1);
		}
		if(isW()){
			rights = (short) (rights | 2);
		}
		if(isC()){
			rights = (short) (rights | 8);
		}
		if(isE()){
			rights = (short) (rights | 0x10);
		}
		if(isM()){
			rights = (short) (rights | 0x80);
		}
		if(isF()){
			rights = (short) (rights | 0x40);
		}
		if(isA()){
			rights = (short) (rights | 0x20);
		}
		return rights;
		
	}
	
	
	/**
	 * A fileType that matches none of the four names assigns no type, leaving whatever the new
	 * object already holds.
	 */
	private void calculateAndSetFileType(FileManagerFileRights trusteeRights){
			if(this.fileType.equals(FILE_TYPE)){
				trusteeRights.type = 1;
			}else if(this.fileType.equals(DIRECTORY_TYPE)){
				trusteeRights.type = 2;
			}else if(this.fileType.equals(LIST_TYPE)){
				trusteeRights.type = 3;
			}else if(this.fileType.equals(JUNCTION_TYPE)){
				trusteeRights.type = 4;
			}
	}
	

	public String getTrusteeName() {
		return trusteeName;
	}

	public void setTrusteeName(String trusteeName) {
		this.trusteeName = trusteeName;
	}

	public String getTrusteeType() {
		return trusteeType;
	}

	public void setTrusteeType(String trusteeType) {
		this.trusteeType = trusteeType;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Gives the same value as getFileName, but its name has no get or is prefix, so JsonParser's
	 * property scan does not emit fileName twice.
	 */
	public String fetchFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		// The regex matches two backslashes in a row, and each such pair becomes "/"; then every
		// "/" becomes one backslash, so "a\\b/c" ends as "a\b\c", while a single backslash is
		// kept. A null argument throws NullPointerException.
		String slashedName=fileName.replaceAll("\\\\\\\\", "/");
		this.fileName = slashedName.replace('/', '\\');
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean isS() {
		return s;
	}

	public void setS(boolean s) {
		this.s = s;
	}

	public boolean isR() {
		return r;
	}

	public void setR(boolean r) {
		this.r = r;
	}

	public boolean isW() {
		return w;
	}

	public void setW(boolean w) {
		this.w = w;
	}

	public boolean isC() {
		return c;
	}

	public void setC(boolean c) {
		this.c = c;
	}

	public boolean isE() {
		return e;
	}

	public void setE(boolean e) {
		this.e = e;
	}

	public boolean isM() {
		return m;
	}

	public void setM(boolean m) {
		this.m = m;
	}

	public boolean isF() {
		return f;
	}

	public void setF(boolean f) {
		this.f = f;
	}

	public boolean isA() {
		return a;
	}

	public void setA(boolean a) {
		this.a = a;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isNewEntry() {
		return newEntry;
	}

	public void setNewEntry(boolean newEntry) {
		this.newEntry = newEntry;
	}

	public boolean isDeletedEntry() {
		return deletedEntry;
	}

	public void setDeletedEntry(boolean deletedEntry) {
		this.deletedEntry = deletedEntry;
	}

	public boolean isModifiedEntry() {
		return modifiedEntry;
	}

	public void setModifiedEntry(boolean modifiedEntry) {
		this.modifiedEntry = modifiedEntry;
	}
	
	

}
