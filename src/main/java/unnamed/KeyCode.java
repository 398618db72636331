/*
 * Wraps an int as a Hashtable key: hashCode is the code, and equals compares it with another
 * KeyCode's code.
 */
package unnamed;

public final class KeyCode {
	public KeyCode(int id)
	{
		super();
		this.code = id;
	}

	public int code = 0;

  public final boolean equals(Object key)
  {
	  if(key != null)
	  {
		  if(key instanceof KeyCode)
		  {
			  if(key.hashCode() == code)
			  {
				  return true;
			  }
		  }
	  }

    return false;
  }

  public final int hashCode()
  {
    return code;
  }
}
