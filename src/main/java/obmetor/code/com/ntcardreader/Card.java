/*
 * Holds one card's holder data: citizen ID, Thai and English title, first and last names, birth,
 * issue and expiry dates, today's date, an Address and a photo Bitmap. Each field is set once
 * through its setter, by NT_reader.read(), and read back through its getter. No validation or
 * defaulting is done, so a field that is never set stays null.
 */
package obmetor.code.com.ntcardreader;

import android.graphics.Bitmap;

public class Card {

	private String citizenID;
	private String titleThai;
	/**
	 * NT_reader fills the name fields with String.valueOf, so a name part missing on the card
	 * arrives as the text "null", not as null.
	 */
	private String firstNameThai;
	private String lastNameThai;
	private String titleEng;
	private String firstNameEng;
	private String lastNameEng;
	/**
	 * Birthday, issue and expiry dates are dd/MM/yyyy strings from NT_reader.DateFormat, or null
	 * when that parse failed.
	 */
	private String birthday;
	private String createCard;
	private String expireCard;
	/**
	 * Today's date as dd/MM/yyyy with 543 added to the year.
	 */
	private String dateThaitoday;
	private Address address;
	/**
	 * Null when BitmapFactory could not decode the photo bytes.
	 */
	private Bitmap picture;
	

	public String getCitizenID() {
		return citizenID;
	}
	public void setCitizenID(String citizenID) {
		this.citizenID = citizenID;
	}
	public String getTitleThai() {
		return titleThai;
	}
	public void setTitleThai(String titleThai) {
		this.titleThai = titleThai;
	}
	public String getFirstNameThai() {
		return firstNameThai;
	}
	public void setFirstNameThai(String firstNameThai) {
		this.firstNameThai = firstNameThai;
	}
	public String getLastNameThai() {
		return lastNameThai;
	}
	public void setLastNameThai(String lastNameThai) {
		this.lastNameThai = lastNameThai;
	}
	public String getTitleEng() {
		return titleEng;
	}
	public void setTitleEng(String titleEng) {
		this.titleEng = titleEng;
	}
	public String getFirstNameEng() {
		return firstNameEng;
	}
	public void setFirstNameEng(String firstNameEng) {
		this.firstNameEng = firstNameEng;
	}
	public String getLastNameEng() {
		return lastNameEng;
	}
	public void setLastNameEng(String lastNameEng) {
		this.lastNameEng = lastNameEng;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getCreateCard() {
		return createCard;
	}
	public void setCreateCard(String createCard) {
		this.createCard = createCard;
	}
	public String getExpireCard() {
		return expireCard;
	}
	public void setExpireCard(String expireCard) {
		this.expireCard = expireCard;
	}
	public String getDateThaitoday() {
		return dateThaitoday;
	}
	public void setDateThaitoday(String dateThaitoday) {
		this.dateThaitoday = dateThaitoday;
	}
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
	public Bitmap getPicture() {
		return picture;
	}
	public void setPicture(Bitmap picture) {
		this.picture = picture;
	}


	
}
