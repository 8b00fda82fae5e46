package valteria.api.tlv;

import valteria.api.enums.TlvTag;
import valteria.terminal.NativeTlvStorage;

/** TLV storage. */
public class TagStore
{
	/** Native tlv storage. */
	private NativeTlvStorage storage_;
	
	/** Creates and initialises the native storage. */    
	public TagStore()
	{
		// Each TagStore instance owns its own native storage, released when it is finalized.
		storage_ = new NativeTlvStorage();
		// tlvInit runs before any other storage call is possible through this class.
		storage_.tlvInit();
	}
	
	@Override
	public void finalize()
	{
	     // Cleans this instance's native storage when the collector finalizes it. The timing
	     // is decided by the collector.
	     storage_.tlvClean();
	}

	/** <b><i>Add tag in storage.</i></b> */
	public TlvResult addTag(Tag tag)
	{		
		// getData is called twice, and each call makes a separate copy. Null tag data throws
		// NullPointerException on length. getInstance returns null for any native code outside 0
		// to 5.
		return TlvResult.getInstance(storage_.addTag(tag.getType(), tag.getData(), tag.getData().length));
	}

	/** <b><i>Force add tag in storage.</i></b> */    
	public TlvResult forceAddTag(Tag tag)
	{		
		// Same argument handling as addTag: null tag data throws, and the result may be null for
		// unknown codes.
		return TlvResult.getInstance(storage_.forceAddTag(tag.getType(), tag.getData(), tag.getData().length));
	}

	/** <b><i>Replace tag in storage.</i></b> */    
	public TlvResult replaceTag(Tag tag)
	{
		// Same argument handling as addTag: null tag data throws, and the result may be null for
		// unknown codes.
		return TlvResult.getInstance(storage_.replaceTag(tag.getType(), tag.getData(), tag.getData().length));
	}

	/** <b><i>Read tag from storage in tag object.</i></b> */    
	public final Tag readTag(TlvTag tag)
	{		
		// Only the numeric id reaches the storage. Constants sharing an id read the same entry;
		// for example, TAG_BLIK_REFERENCE_CODE and TAG_IN_REQUEST_TOKEN both read 0xDF01.
		return new Tag(tag.getId(), storage_.readTag(tag.getId()));
	}

	/** <b><i>Remove tag from storage.</i></b> */    
	public TlvResult removeTag(TlvTag tag)
	{
		// Removal also goes by numeric id, so it removes the entry seen by every constant sharing
		// that id.
		return TlvResult.getInstance(storage_.removeTag(tag.getId()));
	}

	/** <b><i>Finds if tag exists in storage.</i></b> */    
	public TlvResult findTag(TlvTag tag)
	{
		// Lookup is by numeric id only, so a match may have been stored under another constant
		// with the same id.
		return TlvResult.getInstance(storage_.findTag(tag.getId()));
	}

	/** <b><i>Sets buffer for storage.</i></b> */    
	public TlvResult setBuffer(byte[] data)
	{
		// A null buffer throws NullPointerException on length.
		return TlvResult.getInstance(storage_.setBuffer(data, data.length));
	}

	/** <b><i>Adds buffer to storage.</i></b> */    
	public TlvResult addBuffer(byte[] data)
	{
		// A null buffer throws NullPointerException on length.
		return TlvResult.getInstance(storage_.addBuffer(data, data.length));
	}

	/** <b><i>Force adds buffer to storage.</i></b> */    
	public TlvResult forceAddBuffer(byte[] data)
	{
		// A null buffer throws NullPointerException on length.
		return TlvResult.getInstance(storage_.forceAddBuffer(data, data.length));
	}

	/** <b><i>Reads buffer from storage.</i></b> */    
	public final byte[] readBuffer()
	{
		return storage_.readBuffer();
	}

	/** <b><i>Clears all tags from storage.</i></b> */
	public TlvResult clearStore()
	{
		// The result may be null if the native code falls outside the declared values.
		return TlvResult.getInstance(storage_.clearStore());
	}
}
