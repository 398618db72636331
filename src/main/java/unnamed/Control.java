package unnamed;

public class Control extends Component{
	public boolean selected=false;
	Component target=null;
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
	 * Activation is reported to the target through onItemSelected; with no target, nothing happens.
	 */
	public final void notifyTarget(){
		if(target!=null){
			target.onItemSelected(this);
		}
	}

	
}
