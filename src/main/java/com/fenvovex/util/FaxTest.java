package com.fenvovex.util;

import com.java4less.rfax.FaxModem;

/**
 * A manual check that sends one fax through a serial modem, with the output printed to the
 * console.
 */
public class FaxTest {

    public FaxTest() {
		System.out.println("HERE WE GO");
		
		try {
			JasperFaxProducer jasperFaxProducer = new JasperFaxProducer();
			
			
			
			FaxModem m = new FaxModem();
			// Per the note, 0 means no scaling, 1 means line, and 2 means page.
			m.getEncoder().scaleFactor = 1;	//0 - none,  1-line,  2-page
			m.getEncoder().centerImage = true;

		

				
			//!!! enter port name !!!
			m.setPortName("/dev/ttyS0");  //COM1
			// Hardware flow control. The AT command below selects RTS/CTS on modems that accept
			// it.
			m.flowControl  = 2;
			m.ATFlowControlRTSCTS = "AT&K3";	//(can leave this blank)
					
					
					//each vendor may have different command for setting flow control between RTS/CTS
					
				m.faxClass = 1;   // 1 AT+FCLASS=1.0

m.AtFBOR = true;

		m.open(jasperFaxProducer);

			boolean status = m.sendFax("55501234");
			if (status)
				System.out.println("Success ***");
			else
				System.out.println("FAILED");
			// close is skipped when sendFax or open throws, because the catch only prints the
			// trace.
			m.close();

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		System.out.println("DONE");	
    }


	public static void main(String args[]) {
		System.out.println("HELLO FAX");
		
		FaxTest obj = new FaxTest();
	}
}
