/*
 * Singleton that moves mesh packets between the bearer and the protocol managers on two worker
 * threads. Incoming packets wait in receiveQueue and are checked against a MAC under the network
 * key or, failing that, the association key; they are then decrypted and handed to AddressManager
 * or AssociationManager. Outgoing packets wait in sendQueue, are encrypted by the manager for
 * their protocol, MACed and sent through LeBearer. Both directions share seenIds, a bounded set of
 * message ids taken from the MAC. start() must run before queued packets are processed.
 */
package com.calterex.mesh;

import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

final class MeshPacketRouter
{
    private static final MeshPacketRouter instance = new MeshPacketRouter();
  
    /**
     * Each queue holds at most 10 packets; enqueueing into a full queue blocks the caller until a
     * worker takes one.
     */
    private ArrayBlockingQueue<Packet> sendQueue = new ArrayBlockingQueue<Packet>(10);
    private ArrayBlockingQueue<Packet> receiveQueue = new ArrayBlockingQueue<Packet>(10);

    private long timeoutMs = 500;
    private int retryCount = 20;

    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * The LinkedHashSet keeps insertion order, which lets rememberId evict the oldest id once 100
     * are held.
     */
    private LinkedHashSet<Long> seenIds = new LinkedHashSet<Long>(100);

    private int ttl = 255;
    private int defaultTtl = 255;    

    /**
     * Class Constructor
     */
    private MeshPacketRouter()
    {
    	// Keys are registered once, when the singleton is built. The association key entry is
    	// always added, the network key entry only when getKey signals none by throwing
    	// IndexOutOfBoundsException, and load() runs last.
    	KeyDerivation.addKey("MASPKEY", "", 
                "\0" + "MASP");
    			
    	try {
    		KeyDerivation.getKey("NETKEY");	
    	}
    	catch (IndexOutOfBoundsException ex) {		
          KeyDerivation.addKey("NETKEY", "NETWORK_KEY_PLACEHOLDER", 
                                          "\0"+"MCP");		 
     	}
    	
    	KeyDerivation.load();    	
    	
    }

    static MeshPacketRouter getInstance()
    {
        return instance;
    }

    public void setTimeoutMs(final long timeoutms)
    {
        this.timeoutMs = timeoutms;
    }

    public long getTimeoutMs()
    {
        return this.timeoutMs;
    }

    public void setRetryCount(final int count)
    {
        // The stored value is one more than given, e.g. setRetryCount(3) makes getRetryCount()
        // return 4.
        this.retryCount = count + 1;
    }

    public int getRetryCount()
    {
        return this.retryCount;

    }
    
    private Runnable receiveLoop = new Runnable(){
        @Override
        public void run()
        {
            // Each worker blocks on take() and stops when interrupted, whether while waiting or
            // before the next take.
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    Packet packet = receiveQueue.take();
                    handleReceived(packet);
                }
                catch(InterruptedException ex)
                {
                    break;
                }
            }
        } 
    };
    
    private Runnable sendLoop = new Runnable(){
        @Override
        public void run()
        {
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    Packet packet = sendQueue.take();
                    encryptAndSend(packet);
                }
                catch(InterruptedException ex)
                {
                    break;
                }
            }
        }
    };
    
    void start()
    {
    	// compareAndSet makes repeated calls start the two workers only once.
    	if (started.compareAndSet(false, true))
        {
            new Thread(receiveLoop).start();
            new Thread(sendLoop).start();
        }
    }

 
    void enqueueReceived(Packet packet)
    {
    	try
    	{
    		if (receiveQueue != null)
    		{
    			receiveQueue.put(packet);
    		}
    	}
    	catch(InterruptedException ex)
        {
			// Interrupted: the packet is dropped, and the caller's thread stays interrupted
			Thread.currentThread().interrupt();
    	}	
    }

    void enqueueSend(Packet packet)
    {
    	try
        {
    		if (sendQueue != null)
    		{
    			sendQueue.put(packet);
    		}
        }
        catch(InterruptedException ex)
        {
			// Interrupted: the packet is dropped, and the caller's thread stays interrupted
			Thread.currentThread().interrupt();
    	}	
    }

    private synchronized void rememberId(long messageId)
    {
        // When the set is full, the oldest id is removed before the new one is added, keeping the
        // count at 100.
        if(seenIds.size() >= 100)
        {
            Iterator<Long> iterator = seenIds.iterator();
            Long id = iterator.next();
            seenIds.remove(id);
            seenIds.add(messageId);
        }
        else
        {
            seenIds.add(messageId);
        }
    }

    void handleReceived(Packet packet)
    {
        // A packet is laid out as ciphertext, then 8 MAC bytes, then one TTL byte; e.g. a 30-byte
        // packet has ciphertext at 0..20, MAC at 21..28 and TTL at 29. Packets of 9 bytes or fewer
        // are ignored.
        if (packet.getLength() - 9 > 0)
        {
            // Get encrypted data
            byte[] encryptedData = packet.getBytes(0, packet.getLength() - 9, false);

            // Get messageId
            long messageId = packet.getLong(encryptedData.length, 8, false);

            // Get MAC
            byte[] receivedMac = packet.getBytes(encryptedData.length, 8, false);
            byte ttl = packet.getByte(encryptedData.length + 8);

            // The MAC is checked under the network key first. The message id read above is those
            // same MAC bytes as a big-endian long, which matches how encryptAndSend derives it.
            byte[] computedMac = KeyDerivation.computeMac("NETKEY", encryptedData);

            if ((computedMac != null) && 
                    Arrays.equals(receivedMac, computedMac))
            {
                // Duplicates are checked only on the network-key path. An id already seen is
                // dropped here, including one this node sent itself.
                synchronized (this)
                {
                    if (seenIds.contains(messageId))
                    {
                        return;
                    }
                }

                rememberId(messageId);

                if(encryptedData.length < 8)
                {
                    Log.e("Mesh:MTL", "Bad MCP packet received. Length is too short (length= " + encryptedData.length + ")");
                }

                try
                {
                    // After this call the same array is passed on as the payload; on
                    // DecryptException the packet is dropped without forwarding.
                    AddressManager.getInstance().decrypt(encryptedData);
                }
                catch(DecryptException dex)
                {
                    Log.e("Mesh:MTL", "Failed to decrypt MCP packet. Dropped.");
                    return;
                }
                AddressManager.getInstance().enqueue(new Packet(Packet.ProtocolId.MCP,
                                                                  encryptedData,
                                                                  packet.getSource(),
                                                                  ttl,
                                                                  packet.getTag()));
            }
            else
            {
                // A packet that fails the network-key MAC is retried under the association key; if
                // neither matches it is dropped without a log.
                computedMac = KeyDerivation.computeMac("MASPKEY", encryptedData);

                if ((computedMac != null) && 
                       Arrays.equals(receivedMac, computedMac))
                {
                	AssociationManager.getInstance().decrypt(encryptedData);
                	AssociationManager.getInstance().enqueue(new Packet(
                                                            Packet.ProtocolId.MASP,
                                                            encryptedData,
                                                            packet.getSource(),
                                                            ttl,
                                                            packet.getTag()));
                }
            }
        }
    }

    void encryptAndSend(Packet packet)
    {
        byte[] frame = null;
        byte[] mac = null;
        
        // Only the low 8 bits of the configured ttl are sent, e.g. setTtl(300) sends 44.
        byte ttl = (byte)(this.ttl & 0xff);

        if (packet.getProtocolId() ==
                    com.calterex.mesh.Packet.ProtocolId.MASP)
        {
        	frame =
        			AssociationManager.getInstance().encrypt(packet.getPayload());
            if(frame != null)
            {
                mac = KeyDerivation.computeMac("MASPKEY", frame);
            }
        }
        else if(packet.getProtocolId() ==
                        com.calterex.mesh.Packet.ProtocolId.MCP)
        {
            // A DecryptException leaves frame null, which leads to the error branch below.
            try
            {
            	frame = AddressManager.getInstance().encrypt(packet.getPayload());
            }
            catch(DecryptException dex) { }
            if(frame != null)
            {
                mac = KeyDerivation.computeMac("NETKEY", frame);
            }
        }

        if (frame != null && mac != null)
        {
            byte[] message = new byte[frame.length + 9];

            // The first 8 MAC bytes become the message id and are remembered, so the network-key
            // receive path ignores this packet if it is relayed back.
            long messageId = ByteUtils.readLong(mac, 0, 8, false);
            rememberId(messageId);

            System.arraycopy(frame,
                                0,
                                message,
                                0,
                                frame.length);

            System.arraycopy(mac,
                                0,
                                message,
                                frame.length,
                                8);

            // The message holds the frame, then 8 MAC bytes, then the TTL in its final byte, the
            // layout handleReceived parses.
            message[message.length - 1] = ttl;

            LeBearer.sendPacket(message);
        }
        else
        {
            Log.e("Mesh:MTL", "Encryption failed! Packet not sent.");
        }
    }

    public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}


}
