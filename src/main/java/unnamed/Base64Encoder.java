package unnamed;

/** A very simple, pure Java implementation of a
 *  Base64 alphabet encoder.
 */
class Base64Encoder
{
    static private char [] ALPHABET = new char[64];
    static private byte [] DECODE_TABLE;

    static
    {
    	int i=0;
    	// Load the Base64 alphabet according to RFC 3548 section 3.
    	for ( char c='A';c<='Z';c++) ALPHABET[i++] = c;
	    for ( char c='a';c<='z';c++) ALPHABET[i++] = c;
	    for ( char c='0';c<='9';c++) ALPHABET[i++] = c;
	    ALPHABET[i++] = '+';
	    ALPHABET[i++] = '/';

	    // generate a table that maps ASCII values to bytes of the decoded vector.
	    DECODE_TABLE = new byte [128];
	    for ( i=0; i< DECODE_TABLE.length; i++)
	    {
		    DECODE_TABLE[i] = -1;
	    }
	    for ( i=0; i< ALPHABET.length; i++)
	    {
		    DECODE_TABLE[ALPHABET[i]] = (byte)i;
	    }
    }

    /** Takes as input a vector of bytes and encodes it into
     *  Base64 representation according to RFC3548, section 3.1
     *  and RFC2045, section 6.8.
     */
    static public char [] encode ( byte [] input )
	{
		return encode( input, input.length );
	}

    /** Takes as input a vector of bytes and encodes it into
     *  Base64 representation using the first iLen bytes of the
     *  input vector.
     */
    static public char [] encode ( byte [] input , int iLen )
    {
        int oDataLen = ( iLen * 4 + 2 ) / 3;                // output length without padding
        int oLen = ( ( iLen + 2 ) / 3 ) * 4;                // output length including padding
        char [] out = new char[oLen];

		int ip = 0;                                            // input/output pointers
		int op = 0;
		while ( ip < iLen )
		{
		    // Do up to three bytes of data at a time.
		    int i0 =    input[ip++] & 0xff;
		    int i1 =    ip < iLen ? input[ip++] & 0xff : 0;
		    int i2 =    ip < iLen ? input[ip++] & 0xff : 0;

		    int o0 =    i0 >>> 2;
		    int o1 =    ( ( i0 & 3 ) << 4 ) | ( i1 >>> 4 );
		    int o2 =    ( ( i1 & 0xf ) << 2 ) | ( i2 >>> 6 );
		    int o3 =    i2 & 0x3f;

		    // the encoded data appears highest bit first
		    out[op++] = ALPHABET [o0];
		    out[op++] = ALPHABET [o1];
		    out[op]   = op < oDataLen ? ALPHABET [o2] : '=' ;
		    op++;
		    out[op] = op < oDataLen ? ALPHABET [o3] : '=' ;
		    op++;
	    }
	    return out;
	}
}
