package com.solrotia.gwtclient.util;

/**
 * Packet buffer with a current position. Subclasses supply the storage and the byte-order
 * accessors.
 */
public abstract class RdpPacket
{
	public static final int spfs_protocol_magic = 0x73667073;
	
	// opcode request
	public static final int spfs_opreq_list	   = 0x0;
	public static final int spfs_opreq_rename  = 0x2;
	public static final int spfs_opreq_upload  = 0x3;
	public static final int spfs_opreq_download= 0x4;
	public static final int spfs_opreq_newfldr = 0x5;
	public static final int spfs_opreq_mailto  = 0x6;
	public static final int spfs_opreq_getusrs = 0x7;
	public static final int spfs_opreq_delete  = 0x1;
	

	// opcode response
	public static final int spfs_oprsp_list			= 0x8000;
	public static final int spfs_oprsp_upload		= 0x8003;
	public static final int spfs_oprsp_download		= 0x8004;
	public static final int spfs_oprsp_newfldr		= 0x8005;
	public static final int spfs_oprsp_mailto		= 0x8006;
	public static final int spfs_oprsp_getusrs		= 0x8007;
	public static final int spfs_oprsp_delete  		= 0x8001;
	public static final int spfs_oprsp_rename 		= 0x8002;
		
	// permissions	
	public static final int spfs_auth_delete 	= 0x1;
	public static final int spfs_auth_rename	= 0x2;
	public static final int spfs_auth_upload	= 0x4;
	public static final int spfs_auth_download 	= 0x8;
	public static final int spfs_auth_mail		= 0x10;
	
	// attributes
	public static final int spfs_attr_isfolder	= 0x80000000;
	public static final int spfs_attr_ispriv	= 0x40000000;

	/* [(1) Position in mcs layer] */
	protected int mcs = -1;
	/* [(2) Position in secure layer] */
	protected int secure = -1;
	/* [(3) Position in rdp layer] */
	protected int rdp = -1;
	/* [(4) Position in channel layer] */
	protected int channel = -1;
	/* [(5) General start position] */
	protected int start = -1;
	/* [(6) General end position] */
	protected int end = -1;


	/**
	 * Marks the current position as the end.
	 */
	public void markEnd() {
		end = getPosition();
	}

	/**
	 * Marks the given position as the end; it must not exceed the capacity.
	 */
	public void markEnd(int index) {
		// An index equal to capacity() is allowed, marking the end just past the last byte.
		if (index > capacity())	throw (new ArrayIndexOutOfBoundsException("Mark > size!"));
		end = index;
	}

  public int getEnd() {
	  return end;
  }

	/**
	 * Records the header position of the layer and skips the header.
	 */
	public void pushLayer(int layer, int headersize) {
		// The header position must be recorded before the position skips past the header.
		setHeader(layer);
		incrementPosition(headersize);
	}
	
  public abstract void copyFromPacket(RdpPacket_Localised src, int src_off,
                                              int dst_off, int n);

  /**
   * Returns the protocol magic for a known layer, otherwise throws.
   */
  public int getHeader(int layer) throws RdesktopException {
    // spfs_protocol_magic is the only known layer. setHeader silently ignores the others, while
    // this method throws for them.
    switch (layer) {
      case (RdpPacket.spfs_protocol_magic):
        return RdpPacket.spfs_protocol_magic;

      default:
        throw new RdesktopException("Wrong Header!");
    }
  }

  /**
   * Records the current position for a known layer.
   */
  public void setHeader(int layer) {
    switch (layer) {
      case (RdpPacket.spfs_protocol_magic):
        mcs = getPosition();
        break;

      default:
        break;
    }
  }


  /**
   * Returns start of packet, used as base for offsets.
   */
  public int getStart() {
    return start;
  }

  /**
   * Sets the start position.
   */
  public void setStart(int index) {
    start = index;
  }

  /**
   * Writes the string as 16-bit little-endian characters (length in bytes),
   * followed by a two-byte zero.
   */
  public void outUnicodeString(String unicodestring, int length) {
	  // length counts bytes, two per char. For example, 6 writes 3 chars plus a zero terminator, 8
	  // bytes in all, and 5 also writes 3 chars. length must not exceed twice the string length.
	  // An empty string writes only the terminator.
	  if (unicodestring.length() == 0) {
		  setLittleEndian16(0);
		  return;
	  }
	  char[] unicode = unicodestring.toCharArray();
	  
	  int k=0;
	  int m=0;
	  while(k<length){
		 
		  int t = (short) unicode[m];
		  setLittleEndian16(t);
		  k+=2;
		  m++;
	  }
	  setLittleEndian16(0);
  }

  public void out_uint8p(String aStr, int length) {
	 byte[] aStrB=aStr.getBytes();
    // All bytes of the string are copied without moving the position. Then the position advances
    // by length, whatever the copied size.
    copyFromByteArray(aStrB, 0, getPosition(), aStrB.length);
    incrementPosition(length);
  }
  
  /** Setters/getter */

  /** [16 bit] */
  public abstract void setLittleEndian16(int val);

  public abstract void setLittleEndian16(int val, int index);

  public abstract int getLittleEndian16(int index);

  public abstract int getLittleEndian16();

  public abstract void setBigEndian16(int val);

  public abstract void setBigEndian16(int val, int index);

  public abstract int getBigEndian16(int index);

  public abstract int getBigEndian16();

  /** [32 bit] */
  public abstract void setLittleEndian32(int val);

  public abstract void setLittleEndian32(int val, int index);

  public abstract int getLittleEndian32(int index);

  public abstract int getLittleEndian32();

  public abstract void setBigEndian32(int val);

  public abstract void setBigEndian32(int val, int index);

  public abstract int getBigEndian32(int index);

  public abstract int getBigEndian32();

  /** [8 bit] */
  public abstract void set8(int val);

  public abstract void set8(int val, int index);

  public abstract int get8(int index);

  public abstract int get8();
  
  public abstract void copyFromByteArray(byte[] src, int src_off,
                                         int dst_off, int n);
  
  public abstract void copyToByteArray(byte[] dst, int src_off, int dst_off,
                                       int n);


public abstract void setPosition(int index);
  public abstract int capacity();


  public abstract void incrementPosition(int n);


  public abstract int getPosition();
  
  public abstract int size();
  
  public abstract void copyToPacket(RdpPacket_Localised dst, int src_off,
		  int dst_off, int n);
  

}
