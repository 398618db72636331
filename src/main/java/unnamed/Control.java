package unnamed;

public class Control extends Component{
	public boolean selected=false;
	Component parent=null;
	protected boolean highlighted=false;
	public boolean enabled=true;
	private Routine listener=null;
	
	public final void onEnter(){
		TouchDispatcher.getInstance();
		TouchDispatcher.addListener(this);
		super.onEnter();
		
	}
	public final void onExit(){
		super.onExit();
		TouchDispatcher.getInstance();
		TouchDispatcher.removeListener(this);
	}
	
	/**
	 * Activation is reported to the target through onChildAdded; with no target, nothing happens.
	 */
	public final void notifyParent(){
		if(parent!=null){
			parent.onChildAdded(this);
		}
	}

	
}
