package fr.elteren.localkit.annuaire.search;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import fr.elteren.localkit.R;
import fr.elteren.localkit.annuaire.response.ContactResponseActivity;
import fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity;

// Activité de recherche de numéro de téléphone
public final class DirectorySearchActivity extends BaseTabbedActivity 
{	
	/**
	 * Nombre de chiffres d'un numéro de téléphone
	 */
	private static final int kPhoneNumberLength = 10;
	
	/**
	 * Le champ de texte dans lequel on saisit le numéro
	 */
	private EditText searchEditText = null;
	
	/**
	 * Le champ de texte dans lequel on affiche les erreurs
	 */
	private TextView errorTextView = null;
	
	/**
	 * Champ d'image contenant la croix qui permet d'effacer le champ de texte
	 */
	private ImageView searchClearImageView = null;
	
	/**
	 * Vue de contenu
	 */
	private View contentView = null;

	/**
	 * Vue d'aide
	 */
	private View helpView = null;

    /** 
     * Appelé quand l'activité est créée
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) 
    {
    	// Appel de la méthode de la super-classe
        super.onCreate(savedInstanceState);
        
        // Charge la vue principale
        this.setContentView(R.layout.annuaire_search_screen);
        
        // Récupère le conteneur prinvipal de l'activité
        final ViewGroup mainView = (ViewGroup)this.findViewById(R.id.main_layout);
        
        // Charge le layout contenant le contenu principal
        final LayoutInflater vi = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating without attaching returns the inflated child itself, which is then added to
        // mainView, so contentView is the content alone; the help button is found by searching
        // under it.
        this.contentView = vi.inflate(R.layout.annuaire_search_content, mainView, false);
        mainView.addView(this.contentView);
        
        // Charge le layout contenant l'aide
        this.helpView = vi.inflate(R.layout.annuaire_search_help, mainView, false);
        
        // Récupère le bouton qui permet de voir le layout d'aide
        final View helpButton = this.contentView.findViewById(R.id.search_show_help);
        
        // Ajoute un listner qui swap les vues lorsqu'on clique sur le bouton
        helpButton.setOnClickListener(new OnClickListener()
        {
			// The help view is put at the same index the content view held, so the swap keeps the
			// position among mainView's other children.
			@Override
			public void onClick(final View v) 
			{
				// Récupère le parent de la vue de contenu
				final ViewGroup parent = (ViewGroup)contentView.getParent();
				
				// Swap la vue de contenu et la vue d'aide
				final int index = parent.indexOfChild(contentView);
				// The view must be removed before another parent can take it, and the index is
				// read first because removal shifts the following children.
				parent.removeView(contentView);
				parent.addView(helpView, index);
			}
        });
        
        // Récupère le bouton qui permet de fermer le layout d'aide
        final View closeButton = this.helpView.findViewById(R.id.search_close_help);
        
        // Ajoute un listner qui swap les vues lorsqu'on clique sur le bouton
        closeButton.setOnClickListener(new OnClickListener()
        {
			// Mirror of the help button: the content view goes back at the index the help view
			// occupied.
			@Override
			public void onClick(final View v) 
			{
				// Récupère le parent de la vue d'aide
				final ViewGroup parent = (ViewGroup)helpView.getParent();
				
				// Swap la vue d'aide et la vue de contenu
				final int index = parent.indexOfChild(helpView);
				// The help view is removed first so that the content view can be added to this
				// parent again.
				parent.removeView(helpView);
				parent.addView(contentView, index);
			}
        });
        
        // Récupère le champ de texte dans lequel on saisit le numéro
        this.searchEditText = (EditText)this.contentView.findViewById(R.id.editText);
        
        // spécifie que cliquer sur 'Rechercher' cache le clavier et lance la requète
        this.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        
        // Ajoute un listner qui permet d'afficher ou de masquer la croix au sein du champ de texte
        this.searchEditText.addTextChangedListener(new TextWatcher() 
        {
            // Only the final text matters for the cross and error state, so these two callbacks do
            // nothing.
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            public void afterTextChanged(final Editable s) 
            {
            	// Cache le champ d'erreur
    			DirectorySearchActivity.this.errorTextView.setVisibility(View.GONE);
            	
            	// Masque ou affiche la croix qui permet d'effacer le champ de texte
                if (s.length() > 0) 
                {
                	// This listener can fire during onCreate before searchClearImageView and
                	// errorTextView are assigned further down; it relies on no text change
                	// happening until they are set.
                	DirectorySearchActivity.this.searchClearImageView.setVisibility(View.VISIBLE);
                } 
                else 
                {
                	DirectorySearchActivity.this.searchClearImageView.setVisibility(View.GONE);
                }
            }
        });
        
        // Ajoute un gestionaire d'évènements qui permet de lancer un requête lorsqu'on appuye sur 'Rechercher'
        this.searchEditText.setOnEditorActionListener(new OnEditorActionListener() 
        {
            // Returns true only for the search action or an Enter key event, so the editor
            // consumes those and lets every other action fall through to its default handling.
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) 
            {
            	// Détermine si l'action nous intéresse
            	boolean result = false;
                // Hardware Enter may arrive with an action id other than IME_ACTION_SEARCH, so the
                // key event is checked too; event is null for soft-keyboard actions, hence the
                // null guard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                		(event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
                {
                	final InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                	in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                	result = true;
        			
        			// Si la chaine n'est pas vide
        			if (v != null && v.length() > 0)
        			{
        				// Récupère la chaine dans le champ de texte et supprime les espaces
        				String search = v.getText().toString().trim();
        				// Only plain spaces are removed after trimming, so "06 12 34 56 78"
        				// becomes "0612345678" (10 characters) and passes; dots, dashes or tabs
        				// stay and make the length differ.
        				search = search.replace(" ", "");
        				
        				// Vérifie que la chaine existe et est bien formée
        				if (search.length() != DirectorySearchActivity.kPhoneNumberLength)
        				{
        					// Affiche une erreur au client
        					DirectorySearchActivity.this.errorTextView.setText(R.string.annuaire_bad_search_format);
        		    		// The error stays shown until the next edit of the field, since
        		    		// afterTextChanged hides it on any change.
        		    		DirectorySearchActivity.this.errorTextView.setVisibility(View.VISIBLE);
        				}
        				else
        				{
        					// Vérifie que l'on a du réseau
        					final ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        				    // getActiveNetworkInfo() is null when no network is active, so it is
        				    // tested before isAvailable() is called.
        				    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable())
        				    {
        				    	// Supprime l'erreur s'il y en a une
        				    	DirectorySearchActivity.this.errorTextView.setVisibility(View.GONE);
        				    	
        				    	// Instancie une intention permettant de lancer l'autre activité
        				    	final Intent myIntent = new Intent(DirectorySearchActivity.this, ContactResponseActivity.class); 
        				    	
        				    	// Passe le numéro de téléphone en paramètre
        				        myIntent.putExtra("fr.elteren.localkit.annuaire.response.ContactResponseActivity.extra.phoneNumber", search); 
        				        
        				        // Lance l'activité
        				        DirectorySearchActivity.this.startActivity(myIntent);
        				    }
        				    // Sinon il faut afficher une erreur
        				    else
        				    {
        				    	// Affiche une erreur au client
            					DirectorySearchActivity.this.errorTextView.setText(R.string.annuaire_search_no_connectivity);
            		    		// The typed number is kept, so the user can run the search again
            		    		// once the network returns.
            		    		DirectorySearchActivity.this.errorTextView.setVisibility(View.VISIBLE);
        				    }
        				}
        			}
                }
                // On renvoie le résultat de l'action
                return result;
            }
        });
        
        // Récupère le champ d'erreur
        this.errorTextView = (TextView)this.contentView.findViewById(R.id.error_text);
        
        // Récupère l'image de la croix qui permet d'effacer le champ de texte
        this.searchClearImageView = (ImageView)this.contentView.findViewById(R.id.search_clear);
        
        // Ajoute un gestionnaire d'évènements sur cette image afin d'effacer le champ de texte quand on appuye sur la croix
        this.searchClearImageView.setOnClickListener(new OnClickListener() 
        {
            public void onClick(final View v) 
            {
                if (searchEditText != null) 
                {
                	// Setting null empties the field, which fires afterTextChanged and hides the
                	// clear cross and the error text.
                	searchEditText.setText(null);
                	final InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                	// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly,
                	// both here and after a search.
                	in.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }
    
    /**
     * Appelé quand le container d'onglets est de nouveau affiché
     */
    @Override
	public final void tabContainerDidResume()
    {
    	
    }
    
    /**
     * Appelé quand le container d'onglets n'est plus affiché
     */
    @Override
	public final void tabContainerDidPause()
    {
    	
    }
}
