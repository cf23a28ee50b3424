package fr.torrebex.ubs.casa.boap.entities;

import fr.torrebex.ubs.casa.boap.objects.Message;
import fr.torrebex.ubs.casa.boap.objects.MyBigInt;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds messages pending retransmission.
 */
public class MessageRestransmisterRegister {
	private ArrayList<Message> messagesToRetransmit;
	
	public MessageRestransmisterRegister() {
		messagesToRetransmit = new ArrayList<>();
	}
	
	/**
	 * Interrupts and removes every registered message that compares equal to m.
	 * 
	 * @param m
	 * @return 1 if at least one message matched m, 0 otherwise
	 */
	public int cancel(Message m)
	{
		int ret = 0, found = 0;
		Message msg;
		
		for(Iterator<Message> iterator = messagesToRetransmit.iterator();
				iterator.hasNext();)
		{
			msg = iterator.next();
			
			// Matches by compareTo and removes every equal entry, while contains relies on equals.
			if (m.compareTo(msg) == 0) {
				msg.interrupt();
				// Removing through the iterator avoids ConcurrentModificationException during the
				// loop.
				iterator.remove();
				found++;
			}
		}
		
		return ret = (found != 0? 1 : 0);
	}
	
	/**
	 * Not implemented yet.
	 * 
	 * @param mid
	 * @return always -1
	 */
	public int cancel(MyBigInt mid) {
		return -1;
	}
	
	/**
	 * Not implemented yet.
	 * 
	 * @param token
	 * @return always -1
	 */
	public int cancel(byte[] token) {
		return -1;
	}
	
	/**
	 * 
	 * @param m
	 * @return
	 */
	public boolean addMessageRetransmit(Message m)
	{
		// There is no duplicate check, so the same message can be registered twice.
		return messagesToRetransmit.add(m);
	}
	
	public boolean contains(Message m) {
		return messagesToRetransmit.contains(m);
	}
}
