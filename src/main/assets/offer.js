// Shared by the offer pages: the app calls navigation's functions once callback.onLoad() has run;
// the buy button calls callback.onClick().
var texts = {
    en: {title: 'Special offer', buy: 'Buy now', magic: 'magic', was: 'instead of'},
    es: {title: 'Oferta especial', buy: 'Comprar', magic: 'magia', was: 'en lugar de'},
    fr: {title: 'Offre sp\u00e9ciale', buy: 'Acheter', magic: 'magie', was: 'au lieu de'},
    it: {title: 'Offerta speciale', buy: 'Compra', magic: 'magia', was: 'invece di'},
    de: {title: 'Sonderangebot', buy: 'Jetzt kaufen', magic: 'Magie', was: 'statt'}
};

function setText(id, text) {
    var e = document.getElementById(id);
    if (e) {
        e.textContent = text;
    }
}

// called by the app once the page has loaded: language, prices, then afterLoad
var navigation = {
    changeLanguage: function (lang) {
        var t = texts[lang] || texts.en;
        setText('title', t.title);
        setText('buy', t.buy);
        setText('magicWord', t.magic);
        setText('oldMagicWord', t.magic);
        setText('was', t.was);
    },
    setPrice: function (text) {
        setText('price', text);
    },
    setPriceOld: function (text) {
        setText('priceOld', text);
    },
    afterLoad: function () {
        document.body.className = 'loaded';
    }
};

function buy() {
    if (window.callback) {
        callback.onClick();
    }
}

window.onload = function () {
    if (window.callback) {
        callback.onLoad();
    }
};
