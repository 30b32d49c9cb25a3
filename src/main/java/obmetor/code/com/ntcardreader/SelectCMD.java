/*
 * Supplies the fixed hex command strings that NT_reader sends, each from a method returning a
 * constant. CmdSelect is sent on its own at the start. Every other command is sent first and then
 * paired with a fetch, whose reply holds the data: Cid_card with Cid_select, Person with
 * Person_select, Address with Address_select, Is_Ex with Is_Ex_select, and the photo steps with
 * photoCMD_1 or photoCMD_2. All strings go through NT_reader.hexStringToBytes, which upper-cases
 * them, so mixed case here makes no difference.
 */
package obmetor.code.com.ntcardreader;

import android.annotation.SuppressLint;

public class SelectCMD {
	
	@SuppressLint("NewApi")
	public String CmdSelect(){
		String Cse = "00A4040008A000000054480001";
		return Cse;
	}
	public String Cid_card(){
		//80b0000402000d
		String Cid1 = "80B0000402000D";
		return Cid1;
	}
	public String Cid_select(){
		//00c000000d
		String Cid2 = "00C000000D";
		return Cid2;
	}
	public String Person(){
		//80b000110200d1
		String PrS1 = "80b000110200d1";
		return PrS1;
	}
	public String Person_select(){
		//00c00000d1
		String PrS2 = "00c00000d1";
		return PrS2;
	}
	public String Address(){
		//80b01579020064
		String Add1 = "80b01579020064";
		return Add1;
	}
	public String Address_select(){
		//00c0000064
		String Add2 = "00c0000064";
		return Add2;
	}
	/**
	 * Its reply holds both dates, issue at characters 0 to 7 and expiry at 8 to 15, so NT_reader
	 * sends this pair twice.
	 */
	public String Is_Ex(){
		//80 b0 01 67 02 00 12
		String IsEx1 = "80b00167020012";
		return IsEx1;
	}
	public String Is_Ex_select(){
		String IsEx2 = "00c0000012";
		return IsEx2;
	}
	/**
	 * photo1 to photo20 are sent in this order, each followed by photoCMD_1. Reordering them moves
	 * where their chunks land in NT_reader's photo buffer.
	 */
	public String photo1(){
		String photo0 = "80B0017B0200FE";
		return photo0;
	}
	public String photo2(){
		String photo1 = "80B002790200FE";
		return photo1;
	}
	public String photo3(){
		String photo2 = "80B003770200FE";
		return photo2;
	}
	public String photo4(){
		String photo3 = "80B004750200FE";
		return photo3;
	}
	public String photo5(){
		String photo4 = "80B005730200FE";
		return photo4;
	}
	public String photo6(){
		String photo5 = "80B006710200FE";
		return photo5;
	}
	public String photo7(){
		String photo6 = "80B0076F0200FE";
		return photo6;
	}
	public String photo8(){
		String photo7 = "80B0086D0200FE";
		return photo7;
	}
	public String photo9(){
		String photo8 = "80B0096B0200FE";
		return photo8;
	}
	public String photo10(){
		String photo9 = "80B00A690200FE";
		return photo9;
	}
	public String photo11(){
		String photo10 = "80B00B670200FE";
		return photo10;
	}
	public String photo12(){
		String photo11 = "80B00C650200FE";
		return photo11;
	}
	public String photo13(){
		String photo12 = "80B00D630200FE";
		return photo12;
	}
	public String photo14(){
		String photo13 = "80B00E610200FE";
		return photo13;
	}
	public String photo15(){
		String photo14 = "80B00F5F0200FE";
		return photo14;
	}
	public String photo16(){
		String photo15 = "80B0105D0200FE";
		return photo15;
	}
	public String photo17(){
		String photo16 = "80B0115B0200FE";
		return photo16;
	}
	public String photo18(){
		String photo17 = "80B012590200FE";
		return photo17;
	}
	public String photo19(){
		String photo18 = "80B013570200FE";
		return photo18;
	}
	public String photo20(){
		String photo19 = "80B014550200FE";
		return photo19;
	}
	/**
	 * Final photo step, paired with photoCMD_2 instead of photoCMD_1.
	 */
	public String photo21(){
		String photo20 = "80B01553020026";
		return photo20;
	}

	/**
	 * Fetch sent after each of photo1 to photo20; its reply, minus the last two bytes, is appended
	 * to the photo.
	 */
	public String photoCMD_1(){
		String photoCMD_1 = "00C00000FE";
		return photoCMD_1;
	}
	public String photoCMD_2(){
		String photoCMD_2 = "00C0000026";
		return photoCMD_2;
	}
}
